package com.caldario.epaper.modules.viedoexplantion.intent;

/**
 * The video launchers under the name this package's importers use; every method is in
 * {@link com.caldario.epaper.modules.viedoexplantion.util.VideoExplanationNavigator}.
 */
public class VideoExplanationNavigator
        extends com.caldario.epaper.modules.viedoexplantion.util.VideoExplanationNavigator {
}
