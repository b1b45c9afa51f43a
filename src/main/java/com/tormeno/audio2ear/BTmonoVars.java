package com.tormeno.audio2ear;

/**
 * The streaming state: MainActivity and BTservice set a nonzero value while streaming runs and 0
 * once it stops.
 */
public class BTmonoVars {

    static int state;

    public static void setState(int state) {
        BTmonoVars.state = state;
    }
}
