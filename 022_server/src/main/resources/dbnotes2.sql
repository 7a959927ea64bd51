-- Schema and sample data of dbnotes2 (MariaDB / MySQL); loading it replaces the four tables.
DROP TABLE IF EXISTS notes;
DROP TABLE IF EXISTS eleves;
DROP TABLE IF EXISTS matieres;
DROP TABLE IF EXISTS classes;

CREATE TABLE classes (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  version BIGINT NOT NULL DEFAULT 0,
  nom VARCHAR(50) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE matieres (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  version BIGINT NOT NULL DEFAULT 0,
  nom VARCHAR(50) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE eleves (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  version BIGINT NOT NULL DEFAULT 0,
  nom VARCHAR(50) NOT NULL,
  prenom VARCHAR(50) NOT NULL,
  id_classe BIGINT NOT NULL,
  FOREIGN KEY (id_classe) REFERENCES classes(id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE notes (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  version BIGINT NOT NULL DEFAULT 0,
  valeur DOUBLE NOT NULL,
  id_eleve BIGINT NOT NULL,
  id_matiere BIGINT NOT NULL,
  FOREIGN KEY (id_eleve) REFERENCES eleves(id),
  FOREIGN KEY (id_matiere) REFERENCES matieres(id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO classes (id, nom) VALUES (1, '6A'), (2, '5B');
INSERT INTO matieres (id, nom) VALUES (1, 'Mathématiques'), (2, 'Français');
INSERT INTO eleves (id, nom, prenom, id_classe) VALUES
  (1, 'Martin', 'Léa', 1), (2, 'Durand', 'Hugo', 1), (3, 'Petit', 'Inès', 2);
INSERT INTO notes (valeur, id_eleve, id_matiere) VALUES
  (14.5, 1, 1), (12, 1, 2), (9, 2, 1), (16, 2, 2), (11, 3, 1);
