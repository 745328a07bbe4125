package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service's alias and tags callback (not the vendor's code): the type of
 * JPushInterface.setAliasAndTags' last argument.
 */
public interface TagAliasCallback {

	void onResult(int code, String alias, Set<String> tags);
}
