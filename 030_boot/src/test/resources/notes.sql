INSERT INTO note (id, text) VALUES (1, 'written by SQL, indexed on start');
