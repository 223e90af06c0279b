// Stand-in for the comparison framework's part matcher (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

/** Two parts match when their paths are equal, ignoring case. */
public class IgnoreCasePartMatcher {
    public boolean matches(Part left, Part right) {
        return PartUtils.pathEquals(left.getPath(), right.getPath());
    }
}
