package gardetec;

/**
 * Created once by ECPoint's static initializer; it holds nothing.
 */
class ECPointInitializer
{
}
