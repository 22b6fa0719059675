/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.cymetro.wankasportwristlet.httphessian;

public class HttpWankaHessian {
}
