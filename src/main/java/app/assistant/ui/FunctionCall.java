/*
 * Value object for a named call with string arguments; equality and hashing combine the name and
 * the args map, so two calls with the same name and equal maps match.
 */
package app.assistant.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class FunctionCall {
    public final String name;
    public final Map<String, String> args;

    public FunctionCall(String name, HashMap map) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.args = map;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FunctionCall)) {
            return false;
        }
        return Intrinsics.areEqual(this.name, ((FunctionCall)other).name) && Intrinsics.areEqual(this.args, ((FunctionCall)other).args);
    }

    @Override
    public int hashCode() {
        // The hash is the args hash plus 31 times the name hash; args is dereferenced here, so
        // hashing needs a non-null map, though the constructor checks only name.
        return this.args.hashCode() + this.name.hashCode() * 31;
    }

    @Override
    public String toString() {
        return "FuncCall(name=" + this.name + ", args=" + this.args + ")";
    }
}
