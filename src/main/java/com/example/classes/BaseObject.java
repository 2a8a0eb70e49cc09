package com.example.classes;

import java.io.Serializable;

import org.ksoap2.serialization.KvmSerializable;

/**
 * @ClassName: BaseObject
 * @Description: Web Service 对象基类
 * 
 */
public abstract class BaseObject implements KvmSerializable, Serializable {

	/**
	 * Base for objects passed through ksoap2; subclasses supply the indexed property access.
	 */
	private static final long serialVersionUID = 1379796678885223657L;

}
