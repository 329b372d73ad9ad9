// Stand-in for gRPC's ClientCalls.StubType (obfuscated, not served).
package v7;

public enum a_2 {
    BLOCKING, ASYNC, FUTURE
}
