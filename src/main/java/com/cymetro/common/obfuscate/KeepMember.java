package com.cymetro.common.obfuscate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * field or method
 */
@Retention(RetentionPolicy.CLASS)
public @interface KeepMember {
}
