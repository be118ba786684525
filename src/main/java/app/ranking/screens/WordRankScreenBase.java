package app.ranking.screens;

import ui.frame.Widget;

/**
 * Common base class for the word rank screen variants.
 */
public abstract class WordRankScreenBase extends Widget {
}
