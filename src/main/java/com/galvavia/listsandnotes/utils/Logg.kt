/*
 * Declares the class Logg, which has no members, constructor parameters or body.
 */
package com.galvavia.listsandnotes.utils

class Logg
