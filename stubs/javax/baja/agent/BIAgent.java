// Stand-in for the host runtime: marks a class as an agent (a view or converter) of a type.
package javax.baja.agent;

public interface BIAgent
{
}
