/*
 * Maps each screen kind to a factory that builds a libGDX screen from positional arguments. Each
 * constant overrides getScreenInstance, and nothing is cached, so every call returns a new object.
 */
package com.jalbeza.app.pixel_art.screen;

import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.screens.ChooseMap;
import com.jalbeza.app.pixel_art.screens.ContinueScreen;
import com.jalbeza.app.pixel_art.screens.LoadingScreen;
import com.jalbeza.app.pixel_art.screens.PlayScreen;
import com.jalbeza.app.pixel_art.screens.PurchaseScreen;

public enum Screen {

    /**
     * Expects booleans in varArgs[0] and varArgs[1]. A missing argument throws
     * ArrayIndexOutOfBoundsException, and a null one throws NullPointerException when it is
     * unboxed.
     */
    CROSS_STITCH_GAME {
        @Override
        protected com.badlogic.gdx.Screen getScreenInstance(Object... varArgs) {
            return new PlayScreen((boolean)varArgs[0], (boolean)varArgs[1]);
        }
    },
    CROSS_STITCH_MAP {
        @Override
        protected com.badlogic.gdx.Screen getScreenInstance(Object... varArgs) {
            return new ChooseMap();
        }
    },
    CROSS_STITCH_CONTINUE {
        @Override
        protected com.badlogic.gdx.Screen getScreenInstance(Object... varArgs) {
            return new ContinueScreen();
        }
    },
    CROSS_STITCH_LOADING {
        @Override
        protected com.badlogic.gdx.Screen getScreenInstance(Object... varArgs) {
            // Needs a Game, a Screen and a boolean in that order. A wrong type at any position
            // throws ClassCastException.
            return new LoadingScreen((Game)varArgs[0], (Screen)varArgs[1], (boolean)varArgs[2]);
        }
    },
    CROSS_STITCH_INAPP {
        @Override
        protected com.badlogic.gdx.Screen getScreenInstance(Object... varArgs) {
            return new PurchaseScreen();
        }
    };
    protected abstract com.badlogic.gdx.Screen getScreenInstance(Object... args);

}
