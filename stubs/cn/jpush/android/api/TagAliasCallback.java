// Stand-in for the JPush client SDK's cn.jpush.android.api.TagAliasCallback (not served here):
// the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
