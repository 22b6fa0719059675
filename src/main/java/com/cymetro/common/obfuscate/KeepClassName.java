package com.cymetro.common.obfuscate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class, interface or enum. Keep classname, but remove other parts.
 */

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepClassName {
}
