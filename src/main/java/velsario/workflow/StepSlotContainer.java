/*
 * Maps slot names used by the input-link forms onto one Step: "%label" reaches the step's
 * localized label and any other string names a step parameter. Queries that are not strings get
 * null, and each call returns a new slot object over the same step. Values of the wrong type are
 * reported as ParseException, with offset 0, so that applying the form fails with an error.
 */
package velsario.workflow;

import velsario.workflow.data.Step;

import java.text.ParseException;

import make.datamodel.slot.Slot;
import make.datamodel.slot.SlotContainer;
import make.util.LocalizedString;

public class StepSlotContainer implements SlotContainer
{
  private Step step;
    
  public StepSlotContainer (Step step)
  {
    this.step = step;
  }
    
  public Slot getSlot (Object query)
  {
    if (query instanceof String)
    {
      String name = (String) query;
      
      if (name.equals ("%label"))
        return new StepLabelSlot (this.step);
      else
        return new StepParameterSlot (this.step, name);
    }
    else
    {
      return null;
    }
  }
    
  public static class StepLabelSlot implements Slot
  {
    private Step step;
    
    public StepLabelSlot (Step step)
    {
      this.step = step;
    }

    public void setValue (Object value) throws ParseException
    {
      try
      {
        this.step.setLabel ((LocalizedString) value);
      }
      catch (ClassCastException e)
      {
        throw new ParseException (e.toString (), 0);
      }
    }
  
    public Object getValue () throws ParseException
    {
      return this.step.getLabel ();
    }
  }
    
  public static class StepParameterSlot implements Slot
  {
    private Step   step;
    private String name;

    public StepParameterSlot (Step step, String name)
    {
      this.step = step;
      this.name = name;
    }

    // Slot interface
    public void setValue (Object value) throws ParseException
    {
      try
      {
        // A null value passes the cast and is handed to setParameter as it is.
        this.step.setParameter (this.name, (String) value);
      }
      catch (ClassCastException e)
      {
        throw new ParseException (e.toString (), 0);
      }
    }
  
    public Object getValue () throws ParseException
    {
      return this.step.getParameter (this.name);
    }
  }
}
