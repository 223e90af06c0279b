// Stand-in for the platform's com.mathworks.helpsearch.json class JsonEntityBuilder, written from its callers.
package com.mathworks.helpsearch.json;

public class JsonEntityBuilder extends com.mathworks.helpsearch.json.JsonEntity {
}
