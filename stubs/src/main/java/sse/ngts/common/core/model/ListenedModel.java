package sse.ngts.common.core.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host framework's listened model: a name, and one static listener list
 * shared by every listened model, told of additions, removals and changes.
 */
public class ListenedModel extends Model {

	private static final List<ModelListener<? super ListenedModel>> listeners = new CopyOnWriteArrayList<ModelListener<? super ListenedModel>>();
	private String name;

	public static void addListener(ModelListener<? super ListenedModel> listener) {
		listeners.add(listener);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void fireAddEvt() {
		for (ModelListener<? super ListenedModel> listener : listeners) {
			listener.modelAdded(this);
		}
	}

	public void fireDeleteEvt() {
		for (ModelListener<? super ListenedModel> listener : listeners) {
			listener.modelRemoved(this);
		}
	}

	public void fireUpdateEvt() {
		for (ModelListener<? super ListenedModel> listener : listeners) {
			listener.modelChanged(this);
		}
	}
}
