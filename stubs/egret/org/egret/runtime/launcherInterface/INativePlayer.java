package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret engine's native player interface: only the callback type that native
 * code registers for script calls.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
