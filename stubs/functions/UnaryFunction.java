// Stand-in for the language runtime's one-argument function.
package functions;

public interface UnaryFunction {
   Object apply(Object argument);
}
