/*
 * Callbacks a task reports through: start, a result of type T, and cancellation.
 */
package jp.co.jaltavik.arwalker2.taskloader.listener;

public interface ITaskListener<T> {

	public void begin();
	
	public void finished(T t);
	
	public void canceld();
}
