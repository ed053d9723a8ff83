package com.fenvevia.ac;

/**
 * Where BydAcManager's binding to the AC service stands.
 */
public enum ServiceState {
    BINDING,
    CONNECTED,
    DISCONNECTED
}
