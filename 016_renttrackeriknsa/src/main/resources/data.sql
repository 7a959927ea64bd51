INSERT IGNORE INTO role (id, name) VALUES (1, 'Proprietaire'), (2, 'Locataire');
INSERT IGNORE INTO users (id, email, password) VALUES (1, 'admin@renttracker.local', 'admin');
