// Setting labels and mode names.
public final class Labels {

    // Setting labels in two wordings: [speed, power, control]
    public static final String[][] statNames = {
        new String[]{
            "СКОРОСТЬ",
            "МОЩНОСТЬ",
            "УПРАВЛЕНИЕ"
        },
        new String[]{
            "МАКС. ШВИД.",
            "ЖИВЛ.",
            "КЛ.КЕРУВ"
        },};
    // Mode names (indexed by LoadingScreen.localeIndex).
    public static final String[] modeNames = {
        "ТРАССА",
        "ШЛЯХ",
        "WAY"
    };
}
