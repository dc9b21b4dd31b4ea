package com.caldario.epaper.modules.me.helper;

/**
 * The "me" screen launchers under the name this package's callers use; see
 * {@link com.caldario.epaper.modules.me.util.MeNavigator}.
 */
public class MeNavigator extends com.caldario.epaper.modules.me.util.MeNavigator {
}
