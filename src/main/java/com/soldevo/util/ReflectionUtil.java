package com.soldevo.util;

/**
 * Helps deal with some reflection mishaps
 */
public class ReflectionUtil {

    /**
     * Checks whether the object's class directly declares the given interface.
     */
    public static Boolean implementsInterface(Object object, Class interf) {

        // Interfaces reached only through a superclass or a superinterface give false. A null
        // object throws NullPointerException.
        for (Class c : object.getClass().getInterfaces()) {
            if (c.equals(interf)) {
                return true;
            }
        }
        return false;
    }
}
