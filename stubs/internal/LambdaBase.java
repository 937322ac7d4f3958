// Stand-in for the language runtime's base class of lambdas.
package internal;

public abstract class LambdaBase {
}
