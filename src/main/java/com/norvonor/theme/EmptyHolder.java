/*
 * A package-private class with no members, holding no state or behavior.
 */
package com.norvonor.theme;

class EmptyHolder
{
}
