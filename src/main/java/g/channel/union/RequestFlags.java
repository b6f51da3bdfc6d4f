/*
 * Holds named integer constants: a set of STATE_ values and, in the nested RequestState, PHASE_
 * values 0 through 3.
 */
package g.channel.union;

public interface RequestFlags {
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_4 = 4;
    int STATE_5 = 5;
    int STATE_6 = 6;
    int STATE_7 = 7;
    int STATE_8 = 8;
    int STATE_11 = 11;
    int STATE_13 = 13;

    public interface RequestState {
        int PHASE_0 = 0;
        int PHASE_1 = 1;
        int PHASE_2 = 2;
        int PHASE_3 = 3;
    }
}
