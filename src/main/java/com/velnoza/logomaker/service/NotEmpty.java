/*
 * Package-private marker annotation with no members, placed on TokenRequest's fields.
 */
package com.velnoza.logomaker.service;

@interface NotEmpty {

}
