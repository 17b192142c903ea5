// Stand-in for the host runtime: a complex with a life cycle, links, topics and child events.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;

public abstract class BComponent
  extends BComplex
{

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  /**
   * The host's call: marks this component running and calls started(), then starts its child
   * components.
   */
  public void start()
    throws Exception
  {
    running = true;
    started();
    for (BValue v : getChildren(BComponent.class))
      ((BComponent)v).start();
  }

  /**
   * Stops the child components in reverse order, then this one.
   */
  public void stop()
    throws Exception
  {
    BValue[] kids = getChildren(BComponent.class);
    for (int i = kids.length - 1; i >= 0; i--)
      ((BComponent)kids[i]).stop();
    stopped();
    running = false;
  }

  public boolean isRunning() { return running; }

  public void started() throws Exception { }

  public void stopped() throws Exception { }

  public void added(Property p, Context cx) { }

  public void removed(Property p, BValue old, Context cx) { }

  void childAdded(Property p)
  {
    if (running && get(p) instanceof BComponent)
    {
      try { ((BComponent)get(p)).start(); }
      catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
    }
    added(p, null);
  }

  void childRemoved(Property p, BValue old)
  {
    if (running && old instanceof BComponent)
    {
      try { ((BComponent)old).stop(); }
      catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
    }
    removed(p, old, null);
  }

////////////////////////////////////////////////////////////////
// Links and topics
////////////////////////////////////////////////////////////////

  /**
   * When source fires sourceSlot (a topic), or sourceSlot (an action) is invoked on source, this
   * component's action targetSlot runs with the event or argument.
   */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    synchronized (source.links)
    {
      source.links.add(new Object[] { sourceSlot.getName(), this, targetSlot });
    }
  }

  public void fire(Topic topic, BValue event, Context cx)
  {
    propagate(topic, event, cx);
  }

  public BValue invoke(Action action, BValue arg, Context cx)
  {
    BValue r = super.invoke(action, arg, cx);
    propagate(action, arg, cx);
    return r;
  }

  private void propagate(Slot slot, BValue v, Context cx)
  {
    List<Object[]> list;
    synchronized (links) { list = new ArrayList<>(links); }
    for (Object[] link : list)
      if (link[0].equals(slot.getName()))
        ((BComponent)link[1]).invoke((Action)link[2], v, cx);
  }

  private final List<Object[]> links = new ArrayList<>();
  private volatile boolean running;
}
