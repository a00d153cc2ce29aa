package sse.ngts.common.core.model;

/**
 * Stand-in for the host framework's model base: an id.
 */
public class Model {

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
