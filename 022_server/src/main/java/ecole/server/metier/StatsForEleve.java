package ecole.server.metier;

import ecole.server.jpa.Note;

import java.util.List;

/**
 * What getStatsForEleve answers: the pupil's notes, each with its matiere.
 */
public class StatsForEleve {

	private List<Note> notes;

	public List<Note> getNotes() {
		return notes;
	}

	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}
}
