// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.push.pushconfig;

/**
 * Which push channels to use; the stand-in sends no push, so the choice is not acted on.
 */
public class PushConfig {

    public static class Builder {

        public Builder enableFCM(boolean enable) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
