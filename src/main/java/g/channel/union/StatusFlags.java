/*
 * Named integer constants that implementing classes can use unqualified. FLAG_28 and FLAG_28_ALT
 * hold the same value, so one switch cannot list both as cases.
 */
package g.channel.union;

public interface StatusFlags {
    int FLAG_1 = 1;
    int FLAG_3 = 3;
    int FLAG_4 = 4;
    int FLAG_6 = 6;
    int FLAG_7 = 7;
    int FLAG_8 = 8;
    int FLAG_10 = 10;
    int FLAG_11 = 11;
    int FLAG_13 = 13;
    int FLAG_15 = 15;
    int FLAG_19 = 19;
    int FLAG_20 = 20;
    int FLAG_22 = 22;
    int FLAG_24 = 24;
    int FLAG_26 = 26;
    int FLAG_27 = 27;
    int FLAG_28 = 28;
    int FLAG_28_ALT = 28;
    int FLAG_29 = 29;
    int FLAG_30 = 30;
    int FLAG_31 = 31;
    int FLAG_32 = 32;
    int FLAG_35 = 35;
}
