/*
 * Base for models that serialize themselves to data streams. Subclasses set modelType in their
 * constructors and implement reset, readFrom and writeTo, while inputType is a caller-set tag that
 * stays Input_Unknown until setInputType is called.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class IDBModel {

	private InputType inputType = InputType.Input_Unknown;
	protected ModelType modelType;

	public enum ModelType {
		Model_Unkown, 
		Model_AppCache,
		Model_PushServiceID
	}
	
	public enum InputType {
		Input_Unknown,
		Input_From_Resource,
		Input_From_File,
		Input_From_Database
	}

	abstract public void reset();

	abstract public void readFrom(DataInputStream intput) throws IOException  ;

	abstract public void writeTo(DataOutputStream output) throws IOException;

	public final ModelType getModelType() {
		return modelType;
	}
	
	public final InputType getInputType(){
		return this.inputType;
	}
	
	public final void setInputType(InputType type){
		this.inputType = type;
	}
}
