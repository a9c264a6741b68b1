// Stand-in for the ShareSDK platform type and its share parameters: only the types that the
// share callback interface names; nothing is shared through it.
package cn.sharesdk.framework;

public abstract class Platform {

	public static class ShareParams {
	}
}
