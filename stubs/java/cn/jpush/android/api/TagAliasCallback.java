// Stand-in for the push SDK's callback of JPushInterface.setAliasAndTags (the stand-in never calls it).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
