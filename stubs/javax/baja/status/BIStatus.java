// Stand-in for the host runtime: an object that has a status.
package javax.baja.status;

public interface BIStatus
{
  BStatus getStatus();
}
