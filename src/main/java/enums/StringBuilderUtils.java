package enums;

/** The privacy setting codes 1..n (an enum R8 unboxed to ints; keys.KeyUtils.settingName maps a code to its Firestore key). */
public final class StringBuilderUtils {

    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
