// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMOptions (not served here).
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }
}
