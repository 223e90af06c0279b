package com.mathworks.mde.dataimport;

/**
 * Viewers request data through getVariablePreviewData; the import side answers later through
 * addVariablePreviewData with text or real and optional imaginary matrices.
 */
public interface IVariableContentsOwner {
	
	/**
	 * @param aRequestor
	 * @param aSpec
	 */
	public void getVariablePreviewData(VariableContentsViewer aRequestor, 
			ValueSpecification aSpec);
	
	/**
	 * @param aSpec
	 * @param aRealData
	 * @param aImagData
	 */
	public void addVariablePreviewData(ValueSpecification aSpec,
			double[][] aRealData, double[][] aImagData);
	/**
	 * @param aSpec
	 * @param aData
	 */
	public void addVariablePreviewData(ValueSpecification aSpec, String aData);
	/**
	 * @param aSpec
	 * @param aRealData
	 * @param aImagData
	 */
	public void addVariablePreviewData(ValueSpecification aSpec, int[][] aRealData, int[][] aImagData);
}
