/**
 * Keeps a fixed set of sprites in two chains linked by setParent and setChild, each running
 * parent-ward: a free chain from head to tail and an active chain from first to last. The
 * constructor threads the whole array into the free chain, poll moves the free head to the end of
 * the active chain, and add unlinks a sprite and appends it at tail. The cursor is shared: poll
 * walks it round the active chain, and add moves it past a sprite being taken out.
 */
public class ActorList {

	private Sprite head;
	private Sprite tail;
	
	
	private Sprite first;
	private Sprite last;
	
	
	private Sprite cursor;

	
	public ActorList(Sprite[] gEnemies) {
		if (gEnemies == null) {
			return;
		}
		// With no actors, every end of both chains stays null.
		if (gEnemies.length < 1) {
			return;
		}

		this.head = gEnemies[0];
		this.tail = gEnemies[gEnemies.length - 1];

		for (int i = 0; i < gEnemies.length; i++) {
			if (i < gEnemies.length - 1) {
				gEnemies[i].setParent(gEnemies[i + 1]);
			} else {
				gEnemies[i].setParent(null);
			}
			if (i > 0) {
				gEnemies[i].setChild(gEnemies[i - 1]);
			} else {
				gEnemies[i].setChild(null);
			}
		}
	}

	// Takes the next free actor into the active chain; when none are free, cycles through the active ones.
	public Sprite poll() {
		if (head != null) {
			Sprite oldHead;

			if (head.getParent() != null) {
				head.getParent().setChild(null);

			}

			Sprite aliveNextHead = head.getParent();

			oldHead = head;

			head.setParent(null);

			// Appending after last keeps the active chain in the order sprites were polled.
			if (last != null) {
				head.setChild(last);
				last.setParent(head);
			}

			last = head;

			if (cursor == null) {
				cursor = head;
			}
			if (first == null) {
				first = head;
			}
			if (tail == head) {
				tail = null;
			}
			head = aliveNextHead;

			return oldHead;
		}
		Sprite e = cursor;

		if (cursor == null) {
			cursor = first;
			e = cursor;
		}

		// Past the last active sprite the cursor becomes null, so the next call restarts at first.
		cursor = cursor.getParent();

		return e;
	}

	public int countActive() {
		int activeCount = 0;
		for (Sprite e = first; e != null; e = e.getParent()) {
			if ((e.state >= 1) && (e.state <= 14)) {
				activeCount++;
			}
		}
		return activeCount;
	}

	/**
	 * Splices e's neighbours together in whichever chain holds it, so it is never linked twice.
	 */
	public void add(Sprite e) {
		if (e.getChild() != null) {
			e.getChild().setParent(e.getParent());
		}
		if (e.getParent() != null) {
			e.getParent().setChild(e.getChild());
		}
		if (cursor == e) {
			cursor = e.getParent();
		}
		if (first == e) {
			first = e.getParent();
		}
		if (last == e) {
			last = e.getChild();
		}
		e.setParent(null);
		if (head == null) {
			head = e;
			e.setChild(null);
		}
		if (tail != null) {
			e.setChild(tail);
			tail.setParent(e);
		} else {
			e.setChild(null);
		}
		tail = e;
	}

	public Sprite getFirst() {
		return first;
	}

}
