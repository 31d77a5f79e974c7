/*
 * Holds no members, and its private constructor prevents instances.
 */
package com.ralremex.noclipneo.mixin;

public final class NoClipNeoMixinConnector {

	private NoClipNeoMixinConnector () {
	}
}
