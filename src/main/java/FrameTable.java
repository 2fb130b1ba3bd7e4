/**
 * Frame tables; each row holds six values describing one frame.
 */
public interface FrameTable {

    /**
     * Interface fields are implicitly public, static and final, so this reference cannot be
     * reassigned, but the rows can still be changed in place. The first five rows share their
     * first, second and fourth values. Their third value steps by each row's fifth value, 64,
     * giving 0, 64, 128, 192 and 256. The last two rows continue at 320 and then 336, which is 320
     * plus 16.
     */
    short[][] carSelectFrames = {
        {56, 48, 0, 0, 64, 32},
        {56, 48, 64, 0, 64, 32},
        {56, 48, 128, 0, 64, 32},
        {56, 48, 192, 0, 64, 32},
        {56, 48, 256, 0, 64, 32},
        {24, 56, 320, 0, 16, 32},
        {136, 56, 336, 0, 16, 32}
    };

    /**
     * Rows come in pairs that differ only in their fourth value: 0 and 40 in the first pair, and
     * 80 and 104 in the second, each step equal to the row's sixth value. The last two rows share
     * third and fourth values of 120 and 80.
     */
    short[][] menuFrames = {
        {0, 0, 0, 0, 176, 40},
        {0, 0, 0, 40, 176, 40},
        {24, 48, 0, 80, 120, 24},
        {24, 48, 0, 104, 120, 24},
        {0, 0, 120, 80, 32, 32},
        {80, 20, 120, 80, 88, 16}
    };

    /**
     * Filled by a static method call, so this field holds only what initFontFrames returns, not
     * the local lists built inside it.
     */
    short[][] fontFrames = initFontFrames();

    /**
     * The three rows differ only in the third value, 0, 32 and 64, each step being the fifth value
     * of 32.
     */
    short[][] countdownFrames = {
        {72, 64, 0, 0, 32, 48},
        {72, 64, 32, 0, 32, 48},
        {72, 64, 64, 0, 32, 48}
    };

    /**
     * The first five rows differ only in the fourth value, running from 0 to 64 in steps of the
     * sixth value, 16. The last row's fourth value, 112, equals the sixth value of the row before
     * it.
     */
    short[][] titleFrames = {
        {24, 0, 136, 0, 32, 16},
        {24, 0, 136, 16, 32, 16},
        {24, 0, 136, 32, 32, 16},
        {24, 0, 136, 48, 32, 16},
        {24, 0, 136, 64, 32, 16},
        {16, 40, 0, 0, 136, 112},
        {80, 20, 0, 112, 88, 16}
    };

    /**
     * The first twenty rows form five groups of four, and each group repeats the same fifth and
     * sixth pairs: 16 and 8, 32 and 16, 56 and 24, then 72 and 32. Six rows follow with third
     * values from 0 to 80 in steps of 16. Only the last two rows have non-zero first and second
     * values.
     */
    short[][] carFrames = {
        {0, 0, 72, 120, 16, 8},
        {0, 0, 0, 160, 32, 16},
        {0, 0, 72, 0, 56, 24},
        {0, 0, 0, 0, 72, 32},
        {0, 0, 72, 128, 16, 8},
        {0, 0, 32, 160, 32, 16},
        {0, 0, 72, 24, 56, 24},
        {0, 0, 0, 32, 72, 32},
        {0, 0, 72, 136, 16, 8},
        {0, 0, 64, 160, 32, 16},
        {0, 0, 72, 48, 56, 24},
        {0, 0, 0, 64, 72, 32},
        {0, 0, 72, 144, 16, 8},
        {0, 0, 96, 160, 32, 16},
        {0, 0, 72, 72, 56, 24},
        {0, 0, 0, 96, 72, 32},
        {0, 0, 72, 152, 16, 8},
        {0, 0, 96, 144, 32, 16},
        {0, 0, 72, 96, 56, 24},
        {0, 0, 0, 128, 72, 32},
        {0, 0, 0, 176, 16, 24},
        {0, 0, 16, 176, 16, 24},
        {0, 0, 32, 176, 16, 24},
        {0, 0, 48, 176, 16, 24},
        {0, 0, 64, 176, 16, 24},
        {0, 0, 80, 176, 16, 24},
        {100, 1, 0, 200, 64, 24},
        {100, 1, 64, 200, 64, 24}
    };

    /**
     * Holds the three rows initBackgroundFrames returns; the five-row local list in that method is
     * never stored.
     */
    short[][] backgroundFrames = initBackgroundFrames();

    /**
     * Holds a single row, so index 0 is its only valid index.
     */
    short[][] cityFrames = {
        {0, 0, 0, 0, 80, 40}
    };

    /**
     * Also a single row, so only index 0 exists.
     */
    short[][] mountainFrames = {
        {0, 0, 0, 0, 80, 24}
    };

    /**
     * In the fifth to eighth rows the fifth value rises from 3 to 6 while the third value falls
     * from 24 to 0 in steps of 8.
     */
    short[][] signFrames = {
        {0, 0, 32, 32, 104, 8},
        {0, 0, 32, 24, 136, 16},
        {0, 0, 32, 40, 176, 16},
        {0, 0, 24, 56, 240, 16},
        {0, 0, 24, 0, 3, 32},
        {0, 0, 16, 0, 4, 40},
        {0, 0, 8, 0, 5, 56},
        {0, 0, 0, 0, 6, 72},
        {0, 0, 232, 40, 16, 8},
        {0, 0, 224, 24, 24, 16},
        {0, 0, 200, 0, 24, 24},
        {0, 0, 224, 0, 32, 24}
    };

    /**
     * Both rows share fifth and sixth values of 360 and 91, and the second row's fourth value, 91,
     * equals the first row's sixth.
     */
    short[][] roadFrames = {
        {0, 0, 0, 0, 360, 91},
        {0, 0, 0, 91, 360, 91}
    };

    /** Builds the font frame list */
    static short[][] initFontFrames() {
        short[][] list1 = {
            {0, 0, 0, 0, 88, 16},
            {0, 0, 88, 0, 88, 16},
            {80, 20, 0, 16, 88, 16},
            {0, 0, 88, 16, 88, 16},
            {0, 0, 0, 32, 88, 16},
            {0, 0, 88, 32, 88, 16},
            {0, 0, 0, 48, 56, 16},
            {0, 0, 88, 48, 56, 16},
            {0, 0, 40, 48, 48, 16},
            {0, 0, 128, 48, 48, 16},
            {0, 0, 40, 64, 48, 16},
            {0, 0, 128, 64, 48, 16},
            {0, 0, 0, 80, 88, 16},
            {0, 0, 88, 80, 88, 16},
            {80, 20, 0, 96, 88, 16},
            {80, 20, 88, 96, 88, 16}
        };
        short[][] list2 = {
            {0, 0, 0, 0, 88, 16},
            {0, 0, 88, 0, 88, 16},
            {80, 20, 0, 16, 88, 16},
            {0, 0, 88, 16, 88, 16},
            {80, 20, 0, 32, 88, 16},
            {0, 0, 88, 32, 88, 16},
            {10, 0, 0, 48, 88, 16},
            {0, 0, 88, 48, 88, 16},
            {0, 0, 0, 64, 88, 16},
            {0, 0, 88, 64, 88, 16},
            {80, 20, 0, 80, 88, 16},
            {80, 20, 88, 80, 88, 16},
            {80, 20, 0, 96, 88, 16},
            {80, 20, 88, 96, 88, 16},
            {80, 20, 88, 128, 88, 16},
            {0, 0, 0, 112, 40, 16},
            {0, 0, 0, 128, 40, 16},
            {0, 0, 48, 112, 24, 16},
            {0, 0, 112, 112, 24, 16},
            {0, 0, 72, 112, 24, 16},
            {0, 0, 136, 112, 24, 16},
            {0, 0, 96, 112, 24, 16},
            {0, 0, 160, 112, 24, 16}
        };
        // Only these four rows reach fontFrames; the first three carry zero width and height, so
        // only their first two values hold anything.
        return new short[][] {
            {40, 96, 0, 0, 0, 0},
            {40, 120, 0, 0, 0, 0},
            {16, 144, 0, 0, 0, 0},
            {80, 0, 64, 48, 16, 16}
        };
    }

    /** Builds the background frame list */
    static short[][] initBackgroundFrames() {
        // Built but never returned; the rows below are what backgroundFrames actually gets.
        short[][] list = {
            {0, 0, 0, 0, 16, 8},
            {0, 0, 16, 0, 32, 16},
            {0, 0, 0, 16, 56, 32},
            {0, 0, 56, 0, 72, 16},
            {0, 0, 56, 16, 72, 32}
        };
        // The second and third rows share third and fourth values of 0 and a fifth value of 48,
        // and differ only in the sixth, 40 against 8.
        return new short[][] {
            {0, 0, 0, 32, 48, 8},
            {0, 0, 0, 0, 48, 40},
            {0, 0, 0, 0, 48, 8}
        };
    }
}
