/*
 * Resolves resource ids by name at runtime against the host app's package. Most types go through
 * Resources.getIdentifier, which returns 0 when no resource matches. Styleable entries are read by
 * reflection from the generated R$styleable class, because getIdentifier has no styleable type.
 */
package com.dalnovo.tool;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResUtil {


    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout",
                context.getPackageName());
    }

    /**
     * The service uses this to look up "CS_succ" and "network_anomaly"; if the host app does not
     * define the name, the result is 0.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style",
                context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
    }

    public static int getDimenId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen",
                context.getPackageName());
    }

    public static int getAnimationID(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim",
                context.getPackageName());
    }

    /**
     * Returns the int index field from R$styleable, or 0 when the context is null or the lookup
     * fails.
     */
    public static int getStyleable(Context context, String name) {
        return getStyleableIntArrayIndex(context, name);
    }

    public static int[] getStyleableArray(Context context, String name) {
        return getStyleableIntArray(context, name);
    }

    /**
     * Loads packageName.R, scans its nested classes for one whose simple name equals the type (for
     * example "string") and returns the matching static field's value; it returns null when
     * nothing matches or reflection fails.
     */
    private static Object getResourceId(Context context, String name, String type) {
        String rClass = context.getPackageName() + ".R";
        try {
            Class<?> r = Class.forName(rClass);
            Class<?>[] classes = r.getClasses();
            for (Class<?> aClass : classes) {
                if (aClass.getSimpleName().equals(type)) {
                    Field[] fields = aClass.getFields();
                    for (Field f : fields) {
                        if (f.getName().equals(name)) {
                            return f.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public final static int[] getStyleableIntArray(Context context, String id) {
        if (context == null)
            return null;
        try {
            // R$styleable is the binary name of the nested styleable class inside the app's R
            // class.
            Field field = Class.forName(context.getPackageName() + ".R$styleable")
                    .getDeclaredField(id);
            Log.e("ResTools", context.getPackageName());
            // If the field holds an int index rather than an array, the cast throws, and the catch
            // returns null.
            return (int[]) field.get(null);
        } catch (Throwable th) {
            return null;
        }
    }

    public final static int getStyleableIntArrayIndex(Context context,
                                                      String name) {
        if (context == null)
            return 0;
        try {
            // An array-valued field fails the Integer cast here and yields 0.
            return (Integer) Class.forName(context.getPackageName() + ".R$styleable")
                    .getDeclaredField(name).get(null);
        } catch (Throwable th) {
            return 0;
        }
    }

}
