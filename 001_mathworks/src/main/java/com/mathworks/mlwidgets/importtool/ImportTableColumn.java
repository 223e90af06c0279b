/*
 * Keeps a table column's widths in unscaled units and shows them to callers in scaled units: each
 * setter unscales its argument before storing it, and each getter scales the stored value on the
 * way out, using ResolutionUtils.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.util.ResolutionUtils;

import javax.swing.table.TableColumn;

public class ImportTableColumn extends TableColumn {	
	
	public ImportTableColumn(int width){
		super(width);
	}
	
  @Override
public int getPreferredWidth(){
		return ResolutionUtils.scaleSize(super.getPreferredWidth());
	}
	
  @Override
public void setPreferredWidth(int width){
		// The width is unscaled before it is stored so that getPreferredWidth, which scales it
		// back, reports it in the units callers use.
		super.setPreferredWidth(ResolutionUtils.unScaleSize(width));
	}
	
  @Override
public int getWidth(){
		return ResolutionUtils.scaleSize(super.getWidth());
	}
	
  @Override
public void setWidth(int width){
		// The width, minimum and maximum setters follow the same unscale-on-store rule.
		super.setWidth(ResolutionUtils.unScaleSize(width));
	}
	
  @Override
public int getMinWidth(){
		return ResolutionUtils.scaleSize(super.getMinWidth());
	}
	
  @Override
public void setMinWidth(int width){
		super.setMinWidth(ResolutionUtils.unScaleSize(width));
	}
	
  @Override
public int getMaxWidth(){
		return ResolutionUtils.scaleSize(super.getMaxWidth());
	}
	
  @Override
public void setMaxWidth(int width){
		super.setMaxWidth(ResolutionUtils.unScaleSize(width));
	}
	
	
}
