// Stand-in for Tink-style DEM parameters, equal when their names are.
package com.google.android.gms.internal.firebase_auth_api;

public final class m5_2 {
    private final String name;

    public m5_2(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof m5_2 && ((m5_2) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
