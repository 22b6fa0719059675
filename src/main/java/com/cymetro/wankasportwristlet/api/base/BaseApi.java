/*
 * Empty base type that request classes such as BaseSimpleApi extend.
 */
package com.cymetro.wankasportwristlet.api.base;

public class BaseApi {

}
