/*
 * Empty package-private marker type; ECPoint declares a field of this type.
 */
package gardetec;

interface CurveCacheKey
{
}
