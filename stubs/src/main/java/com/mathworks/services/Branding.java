// Stand-in for the platform's Branding (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class Branding {
}
