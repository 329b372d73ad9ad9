// Stand-in for Firestore's core Transaction (not served): g is the default executor, b the
// version of each document the transaction has read.
package com.google.firebase.firestore.core;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class Transaction {
    public static ThreadPoolExecutor g;
    public final HashMap b = new HashMap();
}
