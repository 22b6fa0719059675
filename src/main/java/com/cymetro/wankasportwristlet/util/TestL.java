package com.cymetro.wankasportwristlet.util;

/** L under the name its test prints use (TestL.p is L.p). */
public class TestL extends L {
}
