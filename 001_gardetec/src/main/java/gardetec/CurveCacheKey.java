package gardetec;

interface CurveCacheKey
{
}
