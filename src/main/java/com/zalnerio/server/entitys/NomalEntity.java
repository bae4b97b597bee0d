/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.zalnerio.server.entitys;

public class NomalEntity {

}
