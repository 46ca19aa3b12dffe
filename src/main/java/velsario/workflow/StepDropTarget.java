package velsario.workflow;

import velsario.workflow.data.Step;

public interface StepDropTarget
{
  /**
   * x and y are relative to this target, as translated by PluginList.findDropTarget.
   */
  void dropStep (Step step, int x, int y);
}
