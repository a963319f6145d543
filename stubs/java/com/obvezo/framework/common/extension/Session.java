/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.extension;

public class Session {
    private final FrameworkSessionSupport frameworkSessionSupport = new FrameworkSessionSupport();

    public FrameworkSessionSupport getFrameworkSessionSupport() {
        return frameworkSessionSupport;
    }
}
