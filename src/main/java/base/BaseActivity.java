package base;

import g.h;

/** The Activity base of the game.piano.symbol screens. */
public class BaseActivity extends h {
}
